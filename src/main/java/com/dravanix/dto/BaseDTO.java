/*
 * Common serializable root for transfer objects; it adds no state.
 */
package com.dravanix.dto;

import java.io.Serializable;

public abstract class BaseDTO implements Serializable {

	private static final long serialVersionUID = -4940226131996266803L;

}
