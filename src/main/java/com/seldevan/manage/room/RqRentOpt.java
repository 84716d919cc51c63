/*
 * Byte codes for rent operations and tenant types.
 */
package com.seldevan.manage.room;

interface RqRentOpt
{
	byte OPT_RENT = 1,
		OPT_RENT_REPLACE = 2,
		OPT_RENT_ADD = 3,
		OPT_UNRENT = -1,
		TYPE_SHOP = 1,
		TYPE_THIRD_COMPANY = 2,
		TYPE_ORG_CHILD = 3
	;
}
