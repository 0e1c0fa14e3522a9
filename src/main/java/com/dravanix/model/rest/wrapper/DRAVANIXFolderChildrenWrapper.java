/*
 * Exposes a response's folder children together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXFolderChildren;

public interface DRAVANIXFolderChildrenWrapper extends DRAVANIXErrorWrapper{

	DRAVANIXFolderChildren getFolderChildren();
}
