/*
 * Tests DAOSQLJImpl through ItemSQLJDAO, whose query methods run plain JDBC statements on the
 * connection of the SQLJ DefaultContext and wrap the results in ItemIter. The JCF_SQLJ_ITEM table
 * is emptied before each test. The tests run every operation twice and then on a second DAO, on a
 * shared DAOContext, on two threads at once, through runQuery by method name, and with writes not
 * allowed. They also check that retrieveByPK closes its iterator.
 */
package com.tormetra.jcf.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormetra.jcf.dao.ItemDAO.ItemVO;
import com.tormetra.jcf.data.ValueObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sqlj.runtime.NamedIterator;
import sqlj.runtime.profile.ref.RTResultSetJDBC;
import sqlj.runtime.ref.DefaultContext;
import sqlj.runtime.ref.ResultSetIterImpl;

class DAOSQLJImplTest {

	/** The iterator class that the SQLJ translator generates for a named iterator. */
	public static class ItemIter extends ResultSetIterImpl implements NamedIterator {
		/**
		 * Wraps the JDBC result set in the SQLJ runtime's RTResultSetJDBC, so that convert can
		 * read the row back through getResultSet.
		 */
		public ItemIter(java.sql.ResultSet rs) throws SQLException {
			super(new RTResultSetJDBC(rs));
		}
	}

	/** A SQLJ DAO over the test table JCF_SQLJ_ITEM, as an application writes one. */
	static class ItemSQLJDAO extends DAOSQLJImpl {
		ItemSQLJDAO(boolean readWrite) {
			this(readWrite, null);
		}

		/**
		 * When readWrite is false, neither setAsReadWrite nor allowRunQuery is set, so create,
		 * update, delete and runQuery are all refused, as the last test expects.
		 */
		ItemSQLJDAO(boolean readWrite, DAOContext context) {
			super(null, context);
			if (readWrite) {
				setAsReadWrite();
				allowRunQuery = true;
			}
		}

		/**
		 * Binds the parameters in order starting at index 1, as JDBC numbers them, so each SQL
		 * string needs one placeholder for each parameter.
		 */
		private static PreparedStatement prepare(DefaultContext ctx, String sql, Object... params) throws SQLException {
			PreparedStatement ps = ctx.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps;
		}

		protected void executeInsert(DefaultContext ctx, ValueObject vo) throws SQLException {
			prepare(ctx, "INSERT INTO JCF_SQLJ_ITEM (ID, NAME) VALUES (?, ?)", ((ItemVO) vo).id, ((ItemVO) vo).name).execute();
		}

		protected void executeUpdate(DefaultContext ctx, ValueObject vo) throws SQLException {
			// The parameters follow the placeholders: the name for SET comes first and the id for
			// WHERE second.
			prepare(ctx, "UPDATE JCF_SQLJ_ITEM SET NAME = ? WHERE ID = ?", ((ItemVO) vo).name, ((ItemVO) vo).id).execute();
		}

		protected void executeDelete(DefaultContext ctx, ValueObject vo) throws SQLException {
			prepare(ctx, "DELETE FROM JCF_SQLJ_ITEM WHERE ID = ?", ((ItemVO) vo).id).execute();
		}

		protected NamedIterator executePKSelect(DefaultContext ctx, ValueObject vo) throws SQLException {
			return new ItemIter(prepare(ctx, "SELECT ID, NAME FROM JCF_SQLJ_ITEM WHERE ID = ?", ((ItemVO) vo).id).executeQuery());
		}

		protected NamedIterator executeSelect(DefaultContext ctx, ValueObject vo) throws SQLException {
			return new ItemIter(prepare(ctx, "SELECT ID, NAME FROM JCF_SQLJ_ITEM WHERE NAME LIKE ? ORDER BY ID",
					((ItemVO) vo).name).executeQuery());
		}

		/** Run through runQuery. */
		protected void renameAll(DefaultContext ctx, ValueObject vo) throws SQLException {
			// Nothing here calls this method directly; runQuery reaches it through the string
			// "renameAll", so renaming it breaks runQueryInvokesTheNamedMethod.
			prepare(ctx, "UPDATE JCF_SQLJ_ITEM SET NAME = ?", ((ItemVO) vo).name).execute();
		}

		/**
		 * Reads ID and NAME by name through the iterator's result set, so every select here must
		 * return both columns.
		 */
		protected ValueObject convert(NamedIterator iter) throws DAOException {
			try {
				return new ItemVO(iter.getResultSet().getInt("ID"), iter.getResultSet().getString("NAME"));
			} catch (SQLException se) {
				throw new DAOException(se);
			}
		}
	}

	@BeforeEach
	void emptyTable() throws Exception {
		ItemDAO.resetTable("JCF_SQLJ_ITEM");
	}

	private static List<String> names(List list) {
		return ((List<ItemVO>) list).stream().map(vo -> vo.name).collect(Collectors.toList());
	}

	/**
	 * The sequence ends by deleting both rows, which leaves the table empty, so it can run again
	 * with the same ids on the same DAO or on another one.
	 */
	private static void runEveryOperation(ItemSQLJDAO dao) throws Exception {
		dao.create(new ItemVO(1, "alpha"));
		dao.create(new ItemVO(2, "beta"));
		assertEquals(List.of("alpha", "beta"), names(dao.retrieveList(new ItemVO(0, "%"))));
		assertEquals("beta", ((ItemVO) dao.retrieveByPK(new ItemVO(2, null))).name);
		dao.update(new ItemVO(2, "gamma"));
		dao.delete(new ItemVO(1, null));
		assertEquals(List.of("gamma"), names(dao.retrieveList(new ItemVO(0, "%"))));
		dao.delete(new ItemVO(2, null));
		assertNull(dao.retrieveByPK(new ItemVO(2, null)));
	}

	@Test
	void runsEveryOperationAgainAndOnASecondDAO() throws Exception {
		ItemSQLJDAO dao = new ItemSQLJDAO(true);
		runEveryOperation(dao);
		runEveryOperation(dao);
		runEveryOperation(new ItemSQLJDAO(true));
	}

	@Test
	void runsOnADAOContextAndLeavesItsConnectionOpen() throws Exception {
		DAOContext context = new DAOContext();
		Connection shared = context.getConnection(BaseDAOImpl.DEFAULT_CONNECTION);
		ItemSQLJDAO dao = new ItemSQLJDAO(true, context);

		dao.create(new ItemVO(1, "alpha"));
		assertEquals(List.of("alpha"), names(dao.retrieveList(new ItemVO(0, "%"))));
		assertFalse(shared.isClosed());
		shared.close();
	}

	@Test
	void retrieveByPKClosesItsIterator() throws Exception {
		new ItemSQLJDAO(true).create(new ItemVO(1, "alpha"));
		NamedIterator[] opened = new NamedIterator[1];
		// The anonymous subclass stores the iterator in a one-element array because an inner class
		// can only capture effectively final locals; the array reference stays fixed while its
		// slot can still be set.
		ItemSQLJDAO dao = new ItemSQLJDAO(false) {
			protected NamedIterator executePKSelect(DefaultContext ctx, ValueObject vo) throws SQLException {
				return opened[0] = super.executePKSelect(ctx, vo);
			}
		};

		assertEquals("alpha", ((ItemVO) dao.retrieveByPK(new ItemVO(1, null))).name);
		assertTrue(opened[0].isClosed());
	}

	@Test
	void aDAOOnAnotherThreadKeepsItsOwnContext() throws Exception {
		CountDownLatch inserting = new CountDownLatch(1);
		CountDownLatch otherDone = new CountDownLatch(1);
		// This DAO counts down inserting and then waits inside its insert until otherDone, so the
		// second DAO's whole create runs while the first DAO is in the middle of its operation;
		// both rows must be present at the end.
		ItemSQLJDAO waiting = new ItemSQLJDAO(true) {
			protected void executeInsert(DefaultContext ctx, ValueObject vo) throws SQLException {
				inserting.countDown();
				try {
					otherDone.await();
				} catch (InterruptedException e) {
					throw new SQLException(e);
				}
				super.executeInsert(ctx, vo);
			}
		};
		CompletableFuture<Void> first = CompletableFuture.runAsync(() -> {
			try {
				waiting.create(new ItemVO(1, "alpha"));
			} catch (DAOException e) {
				throw new RuntimeException(e);
			}
		});

		inserting.await();
		new ItemSQLJDAO(true).create(new ItemVO(2, "beta"));
		otherDone.countDown();
		// get rethrows a failure from the first thread, wrapped in an ExecutionException, so a
		// DAOException there fails the test.
		first.get();
		assertEquals(List.of("alpha", "beta"), names(new ItemSQLJDAO(false).retrieveList(new ItemVO(0, "%"))));
	}

	@Test
	void runQueryInvokesTheNamedMethod() throws Exception {
		ItemSQLJDAO dao = new ItemSQLJDAO(true);
		dao.create(new ItemVO(1, "alpha"));

		// The ItemVO carries the new name for every row, and renameAll ignores the id 0.
		dao.runQuery(new ItemVO(0, "renamed"), "renameAll");

		assertEquals(List.of("renamed"), names(dao.retrieveList(new ItemVO(0, "%"))));
		// An unknown method name is expected to come back as a DAOException.
		assertThrows(DAOException.class, () -> dao.runQuery(new ItemVO(0, "x"), "noSuchMethod"));
	}

	@Test
	void eachOperationIsRefusedWhileNotAllowed() {
		ItemSQLJDAO dao = new ItemSQLJDAO(false);
		ItemVO vo = new ItemVO(1, "alpha");

		assertThrows(DAOException.class, () -> dao.create(vo));
		assertThrows(DAOException.class, () -> dao.update(vo));
		assertThrows(DAOException.class, () -> dao.delete(vo));
		assertThrows(DAOException.class, () -> dao.runQuery(vo, "renameAll"));
	}
}
