package com.pelsavia.admintool;

import java.awt.Frame;

/**
 * This <code>Interface</code> is utilized to allow communication between Update
 * and the <code>AdminPanel</code>.
 * 
 */
public interface AdminUpdate
{
    /**
     * Prints out a status message to the status area of Update's wizard panel.
     * 
     * @param strStatus a string representing the status to set.
     */
	void setStatus(String strStatus);
	
	/**
	 * Returns the parent for modal dialogs displayed by the Admin Tool. Update
	 * should implement this to return its main <code>Frame</code>.
	 * 
	 * @return a <code>Frame</code> that represent's Update's main window.
	 */
	Frame getDialogParent();

	/**
	 * Determines whether or not Update is displaying hidden values.
	 * 
	 * @return <code>true</code> if Update is currently displaying hidden
	 *         values,<code>false</code> otherwise.
	 */
	boolean showHidden();
	
	/**
	 * Determines whether Update is bootstrapping Admin as an application or an
	 * applet.
	 * 
	 * @return <code>true</code> if Admin is created as an application;
	 *         <code>false</code> otherwise.
	 */
	boolean isApplication();
}
