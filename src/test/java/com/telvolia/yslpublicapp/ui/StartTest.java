package com.telvolia.yslpublicapp.ui;

import static org.junit.Assert.assertEquals;

import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.entity.Member;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void aSavedAccountSignsInAndOpensHome() throws Exception {
		signIn("liuna", "liuna2015");
		assertEquals(200311, ((Member) prefs().GetObjectValue("Member")).getCRMID());
	}
}
