/*
 * Tree node for a department that mirrors DpmDO children recursively and collects the owners whose
 * notices point to it. setRqSuc stores the request result and drops child leaves with no owners.
 * That pruning reads the children's owner lists at the moment of the call, so the children must be
 * filled first through addOwnerCerExpired.
 */
package com.seldevan.manage.cer.notice;

import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOInBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 去向父主体 */
final class BeanDpmCerExpired
{
	BeanDpmCerExpired(DpmDOInBase dpm)
	{
		this.dpm = dpm;
		// Departments that are not a DpmDO keep children null, and setRqSuc treats them as leaves.
		if (dpm instanceof DpmDO)
		{
			final List<DpmDOInBase> dpms = ((DpmDO)dpm).getDpms();
			children = new ArrayList<BeanDpmCerExpired>(dpms.size());
			final int len = dpms.size();
			for (int i=0; i<len; ++i)
				children.add(new BeanDpmCerExpired(dpms.get(i)));
		}
	}

	/**
	 * Replaces the list, so owners added earlier through addOwnerCerExpired are dropped along with
	 * the old list.
	 */
	void setRqSuc(List<BeanOwnerCerExpired> ownersCerExpired)
	{
		this.ownersCerExpired = ownersCerExpired;
		isRqCers = true;
		if (children != null)
		{//0过期/事件数量也为0
			for (Iterator<BeanDpmCerExpired> itr=children.iterator(); itr.hasNext();)
			{
				final BeanDpmCerExpired cur = itr.next();
				if (cur.ownersCerExpired.isEmpty() && cur.getChildren() == null)
					itr.remove();
			}
		}
	}
	boolean isRqCers()
	{
		return isRqCers;
	}
	void addOwnerCerExpired(BeanOwnerCerExpired ownerCer)
	{
		// The contains check keeps an owner listed once even when several of its notices point to
		// this node.
		if (!ownersCerExpired.contains(ownerCer))
			ownersCerExpired.add(ownerCer);
	}

	/** 本主体 */
	final DpmDOInBase getDpm()
	{
		return dpm;
	}
	/** 去向子主体 */
	final List<BeanDpmCerExpired> getChildren()
	{
		return children;
	}

	/** 关联所有主体 */
	final List<BeanOwnerCerExpired> getOwnersCerExpired()
	{
		return ownersCerExpired;
	}

	private DpmDOInBase dpm;
	private List<BeanDpmCerExpired> children;
	private List<BeanOwnerCerExpired> ownersCerExpired = new ArrayList<BeanOwnerCerExpired>();
	private boolean isRqCers;
}
