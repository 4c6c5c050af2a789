/*
 * Builds a SimpleXPath over a small message skeleton, looks up a path whose last element the
 * skeleton lacks, converts the document back to a string, and prints the value found.
 */
package com.zentafen.svs.client.test;

import com.zentafen.common.xml.SimpleXPath;

public class SimpleXPathTest {

	public static void main(String[] args) {
		String szRootNode = "<msg><msg_head></msg_head><msg_body></msg_body></msg>";
		String szReq = null;
		String szValue = null;
		
		try {
			SimpleXPath sx = new SimpleXPath(szRootNode.getBytes());
			
			szValue = sx.getValue("/msg/msg_head/msg_type");
			
			szReq = sx.convert2String();
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		// Prints null if construction or lookup threw, because szValue starts null.
		System.out.println("Value: " + szValue);

	}

}
