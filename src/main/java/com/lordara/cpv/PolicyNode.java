package com.lordara.cpv;

import java.util.ArrayList;
import java.util.HashMap;

import com.lordara.asn1.ASN1OID;
import com.lordara.x509.extensions.PolicyInfo;

/**
 * valid_policy_tree 의 노드 (RFC 5280 6.1.2).
 */
public class PolicyNode
{
	private PolicyNode parent;
	private final ArrayList children = new ArrayList();
	private PolicyInfo policyInfo;
	private boolean critical;
	private final HashMap expectedPolicies = new HashMap();

	public PolicyNode getParent() { return parent; }
	public void setParent(PolicyNode parent) { this.parent = parent; }

	public void addChild(PolicyNode child)
	{
		children.add(child);
	}

	/** 루트 노드의 유효 정책. 기대 정책 집합에도 넣는다. */
	public void setValidPolicy(PolicyInfo info)
	{
		this.policyInfo = info;
		addExpectedPolicy(info.getPolicyID());
	}

	public PolicyInfo getPolicyInfo() { return policyInfo; }
	public void setPolicyInfo(PolicyInfo info) { this.policyInfo = info; }

	public void setPolicyInfo(ASN1OID oid)
	{
		this.policyInfo = new PolicyInfo(oid);
	}

	public boolean isCritical() { return critical; }
	public void setCritical(boolean critical) { this.critical = critical; }

	/** 기대 정책 (키 ASN1OID). */
	public HashMap getExpectedPolicies() { return expectedPolicies; }

	public void addExpectedPolicy(ASN1OID oid)
	{
		expectedPolicies.put(oid, oid);
	}

	/** oid 가 기대 정책에 있거나, 기대 정책이 anyPolicy 이면 (RFC 5280 6.1.3 (d)(1)(ii)) true. */
	public boolean hasExpectedPolicy(ASN1OID oid)
	{
		return expectedPolicies.containsKey(oid) || expectedPolicies.containsKey(PolicyInfo.anyPolicy);
	}

	public boolean isPolicy(ASN1OID oid)
	{
		return policyInfo != null && policyInfo.getPolicyID().equals(oid);
	}

	public PolicyNode getRootNode()
	{
		PolicyNode n = this;
		while (n.parent != null)
			n = n.parent;
		return n;
	}

	public String toString(int indent)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < indent; i++)
			sb.append("  ");
		sb.append(policyInfo == null ? "-" : policyInfo.getPolicyID().toString());
		if (critical)
			sb.append(" (critical)");
		sb.append(" expected=").append(expectedPolicies.keySet()).append('\n');
		for (int i = 0; i < children.size(); i++)
			sb.append(((PolicyNode) children.get(i)).toString(indent + 1));
		return sb.toString();
	}

	public String toString()
	{
		return toString(0);
	}
}
