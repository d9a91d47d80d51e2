package com.lordara.pkix.cmp.crmf.control;

import com.lordara.pkix.cmp.crmf.AttributeTypeAndValueContent;

/**
 * The value of a CRMF control (regToken, authenticator, pkiPublicationInfo, oldCertID, ...).
 */
public interface PKIXControl extends AttributeTypeAndValueContent
{
}
