/*
 * Declares whether the tool runs standalone and how exceptions are reported.
 */
package com.pelsavia.admintool;

public interface Administratable
{
    boolean isStandalone();

    void handleException(Exception ex);
}
