/*
 * Items exposing certificates, contracts, a name and the certificate owner's id.
 */
package com.seldevan.manage.cer;

import com.seldevan.ct.supply.out.ContractDO;

import java.util.List;

public interface ICertificates {
	List<CertificateDO> getCers();

	List<ContractDO> getContracts();

	String getName();

	long getCerOwnerId();
}
