/*
 * Contract for a step that changes a parsed configuration document in place.
 */
package com.pelsavia.admintool;

import com.pelsavia.PhoenixException;

import org.w3c.dom.Document;

public interface ConfigMutator {

	public void mutate(Document config) throws PhoenixException;
}
