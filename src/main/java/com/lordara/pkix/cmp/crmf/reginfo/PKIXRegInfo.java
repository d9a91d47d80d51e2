package com.lordara.pkix.cmp.crmf.reginfo;

import com.lordara.pkix.cmp.crmf.AttributeTypeAndValueContent;

/**
 * The value of a CRMF registration info entry (utf8Pairs, certReq).
 */
public interface PKIXRegInfo extends AttributeTypeAndValueContent
{
}
