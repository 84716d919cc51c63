/*
 * Holds a cached father list, a child-has-child flag and an id.
 */
package com.seldevan.manage.room;

import java.util.List;

public interface IRoom {

	void setChildHasChild(boolean b);

	boolean isChildHasChild();

	void setFathers(List<RoomDO> listFather);

	List<RoomDO> getFathers();

	long getDid();

}
