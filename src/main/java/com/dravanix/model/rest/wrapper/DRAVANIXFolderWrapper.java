/*
 * Exposes a response's single folder together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXFolder;

public interface DRAVANIXFolderWrapper extends DRAVANIXErrorWrapper{

	DRAVANIXFolder getFolder();
}
