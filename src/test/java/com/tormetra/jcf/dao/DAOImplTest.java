/*
 * Tests DAOImpl through ItemDAO against the JCF_ITEM table, which is emptied before each test. The
 * tests check that writes are refused until the DAO is made read-write, and that SQL, key and
 * statement queries map rows through ItemDAO.convert. They also check how pages are cut, that a
 * DAOContext hands its own connection to DAOs and keeps it open, and that failures reach the
 * caller as DAOException.
 */
package com.tormetra.jcf.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormetra.jcf.connection.ConfigurationException;
import com.tormetra.jcf.dao.ItemDAO.ItemVO;
import com.tormetra.jcf.data.KAHResults;
import com.tormetra.jcf.utilities.context.ApplicationContextTest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DAOImplTest {

	/**
	 * Built with a null connection name and left read-only until a test calls readWrite; DAOs that
	 * need other settings are built inside their own tests.
	 */
	private final ItemDAO dao = new ItemDAO(null);

	@BeforeEach
	void emptyTable() throws Exception {
		ItemDAO.resetTable("JCF_ITEM");
	}

	/**
	 * The DAO returns raw lists, here holding ItemVO rows, so comparing names in order is enough
	 * to check their contents.
	 */
	private static List<String> names(List list) {
		return ((List<ItemVO>) list).stream().map(vo -> vo.name).collect(Collectors.toList());
	}

	private List<String> table() throws Exception {
		return names(dao.listBySQL("SELECT ID, NAME FROM JCF_ITEM ORDER BY ID"));
	}

	@Test
	void createReadUpdateDeleteOnceReadWrite() throws Exception {
		// Create must fail before readWrite and leave the table empty, which shows the refusal
		// comes before any row is written.
		assertThrows(DAOException.class, () -> dao.create(new ItemVO(1, "alpha")));
		assertEquals(List.of(), table());

		dao.readWrite();
		dao.create(new ItemVO(1, "alpha"));
		dao.create(new ItemVO(2, "beta"));
		assertEquals(List.of("alpha", "beta"), table());

		assertEquals("beta", ((ItemVO) dao.retrieveByPK(new ItemVO(2, null))).name);
		assertNull(dao.retrieveByPK(new ItemVO(3, null)));
		// The LIKE pattern comes from the name field, so "al%" matches alpha but not beta; the id
		// 0 plays no part in this query.
		assertEquals(List.of("alpha"), names(dao.retrieveList(new ItemVO(0, "al%"))));

		dao.update(new ItemVO(1, "gamma"));
		assertEquals(List.of("gamma", "beta"), table());

		dao.delete(new ItemVO(2, null));
		assertEquals(List.of("gamma"), table());
	}

	@Test
	void updateAndDeleteAreRefusedWhileReadOnly() {
		assertThrows(DAOException.class, () -> dao.update(new ItemVO(1, "alpha")));
		assertThrows(DAOException.class, () -> dao.delete(new ItemVO(1, "alpha")));
	}

	@Test
	void retrievesListsBySqlAndByStatement() throws Exception {
		ItemDAO.execute("INSERT INTO JCF_ITEM VALUES (1, 'one'), (2, 'two'), (3, 'three')");

		assertEquals(List.of("two", "three"), names(dao.listBySQL("SELECT ID, NAME FROM JCF_ITEM WHERE ID > 1 ORDER BY ID")));

		Connection conn = dao.connection();
		try (PreparedStatement ps = conn.prepareStatement("SELECT ID, NAME FROM JCF_ITEM WHERE ID < ? ORDER BY ID")) {
			ps.setInt(1, 3);
			assertEquals(List.of("one", "two"), names(dao.listByStatement(ps)));
		} finally {
			dao.close(conn);
		}
	}

	@Test
	void pagesThroughResults() throws Exception {
		ItemDAO.execute("INSERT INTO JCF_ITEM VALUES (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd'), (5, 'e')");
		String sql = "SELECT ID, NAME FROM JCF_ITEM ORDER BY ID";

		// Pages are numbered from 0. With 5 rows and a page size of 2, page 0 holds a and b, page
		// 1 holds c and d, and page 2 holds only e.
		KAHResults first = dao.page(sql, 0, 2);
		assertEquals(List.of("a", "b"), names(first.getResultList()));
		assertEquals(5, first.getTotalSize());
		assertTrue(first.hasNextPage());
		assertFalse(first.hasPrevPage());

		KAHResults middle = dao.page(sql, 1, 2);
		assertEquals(List.of("c", "d"), names(middle.getResultList()));
		assertTrue(middle.hasNextPage());
		assertTrue(middle.hasPrevPage());

		// A page number past the end is expected to give the last page: page 7 of the 3 pages
		// comes back as page 2, holding e alone.
		KAHResults pastTheEnd = dao.page(sql, 7, 2);
		assertEquals(List.of("e"), names(pastTheEnd.getResultList()));
		assertEquals(2, pastTheEnd.getCurrentPageNumber());
		assertFalse(pastTheEnd.hasNextPage());
		assertTrue(pastTheEnd.hasPrevPage());
	}

	@Test
	void aDAOContextSharesItsConnectionAndLeavesItOpen() throws Exception {
		// The connection is taken from the context before the DAO is built, so assertSame can show
		// that the DAO uses that very connection rather than opening one.
		DAOContext context = new DAOContext();
		Connection shared = context.getConnection(BaseDAOImpl.DEFAULT_CONNECTION);
		ItemDAO withContext = new ItemDAO(null, context);
		withContext.readWrite();

		assertSame(shared, withContext.connection());
		withContext.create(new ItemVO(1, "shared"));
		assertFalse(shared.isClosed());
		assertTrue(context.isConnectionInContext(shared));
		assertEquals(List.of("shared"), table());
		// Only closing the context closes the shared connection, whereas a DAO's own connection is
		// closed by closeConnection.
		context.closeConnections();
		assertTrue(shared.isClosed());

		Connection own = dao.connection();
		dao.close(own);
		assertTrue(own.isClosed());
	}

	@Test
	void aDAOOnADAOContextReadsItsOwnEnvironmentsDatasource() throws Exception {
		ApplicationContextTest.loadNamedEnvironment("daoEnvironment");
		DAOContext context = new DAOContext();
		ItemDAO withEnvironment = new ItemDAO(null, "daoEnvironment", context);

		// The query names no table and returns columns called ID and NAME so that convert can map
		// them; the expected database name shows which datasource the named environment gave the
		// DAO.
		assertEquals(List.of("information_schema"), names(withEnvironment.listBySQL("SELECT 1 AS ID, DATABASE() AS NAME")));
		// A DAO working on a context leaves the connection open, so the test closes it itself.
		context.getConnection(BaseDAOImpl.DEFAULT_CONNECTION).close();
	}

	@Test
	void errorsComeOutAsDAOExceptions() {
		// ConnectionManager throws ConfigurationException when no url is configured for a name,
		// and the DAO is expected to pass it on as the cause of a DAOException.
		DAOException unknown = assertThrows(DAOException.class,
				() -> new ItemDAO("noSuchConnection").retrieveList(new ItemVO(0, "%")));
		assertInstanceOf(ConfigurationException.class, unknown.getCause());

		assertThrows(DAOException.class, () -> dao.listBySQL("SELECT NO_SUCH_COLUMN FROM JCF_ITEM"));
		assertThrows(DAOException.class, () -> dao.retrieveByPK(null));
		assertThrows(DAOException.class, () -> dao.retrieveList((com.tormetra.jcf.data.ValueObject) null));
	}
}
