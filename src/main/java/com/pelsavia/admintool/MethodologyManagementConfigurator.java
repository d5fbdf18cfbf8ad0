package com.pelsavia.admintool;

import java.util.ResourceBundle;

/**
 * Tests the connection to the methodology management database named by the
 * URL, UserName and Password of the MethodologyManagement folder, the same
 * way the workflow repository's connection is tested.
 */
public class MethodologyManagementConfigurator extends WorkflowConfigurator
{
    public MethodologyManagementConfigurator(Administratable admin, ResourceBundle bundle)
    {
        super(admin, bundle);
    }
}
