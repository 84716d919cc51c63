/*
 * Type code of a worker health certificate, checked for each worker.
 */
package com.seldevan.manage.cer;

public interface CerTypeUser {
	byte CER_USER_HEALTH = 2;
}
