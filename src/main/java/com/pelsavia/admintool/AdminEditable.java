/*
 * Lets a caller get the admin node folder that is currently being edited.
 */
package com.pelsavia.admintool;

import com.pelsavia.infr.admin.common.AdminNodeFolder;

public interface AdminEditable
{
  AdminNodeFolder getCurrentAdminNodeFolder();
}
