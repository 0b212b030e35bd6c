/*
 * Checks that EnvironmentCheckDAO finds the environment row for a lowercase database qualifier,
 * after seeding the table so the asserted names come from this test's data.
 */
package com.tormetra.jcf.utilities.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tormetra.jcf.dao.ItemDAO;
import com.tormetra.jcf.utilities.vo.EnvironmentCheckVO;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class EnvironmentCheckDAOTest {

	@Test
	void readsTheEnvironmentCheckRowOfTheQualifiedTable() throws Exception {
		try (InputStream in = EnvironmentCheckDAO.class.getResourceAsStream("ENVR_CHK.sql")) {
			// The DDL script from the DAO's package runs first, then the delete, so that reruns
			// leave exactly one row before the insert.
			ItemDAO.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8), "DELETE FROM ENVR_CHK",
					"INSERT INTO ENVR_CHK (DB_NM, ENVR_NM) VALUES ('JCFDB', 'TEST')");
		}
		EnvironmentCheckVO key = new EnvironmentCheckVO();
		key.setDataBaseQualifier("jcf");

		EnvironmentCheckVO row = (EnvironmentCheckVO) new EnvironmentCheckDAO(null).retrieveByPK(key);

		assertEquals("JCFDB", row.getDatabaseName());
		assertEquals("TEST", row.getEnvironmentName());
	}
}
