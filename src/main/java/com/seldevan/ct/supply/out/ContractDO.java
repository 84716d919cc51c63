/*
 * A contract certificate built either from JSON, reading bname on top of the base fields, or from
 * a name and begin and end day values. getName returns bname, so certificate lists display the
 * contract name.
 */
package com.seldevan.ct.supply.out;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.manage.cer.CertificateDOBase;

import org.json.JSONObject;

public final class ContractDO extends CertificateDOBase
	{
	private String	bname;

	public ContractDO( JSONObject jo )
		{
		super( jo );
		bname = BbgJSONUtil.getString( jo, "bname" );
		}

	public ContractDO( String bname, int begin, int end )
		{
		super( begin, end );
		this.bname = bname;
		}

	public final String getBname()
		{
		return bname;
		}

	@Override
	public String getName()
		{
		return bname;
		}
	}
