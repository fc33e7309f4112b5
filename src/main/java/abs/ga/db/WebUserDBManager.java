/*
 * Reads WebUser rows through the ORMLite DAO base class. It finds a user by username and reads two
 * settings from whichever row the table returns first. Username lookup swallows SQL errors, while
 * the two settings reads pass them to the caller.
 */
package abs.ga.db;

import abs.ga.GaLog;
import abs.ga.dao.GaBaseDaoImpl;
import abs.ga.dao.WebUser;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class WebUserDBManager extends GaBaseDaoImpl<WebUser, Long> {
	private static final String TAG = WebUserDBManager.class.getName();

	public WebUserDBManager(ConnectionSource connectionSource, Class<WebUser> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public WebUserDBManager(Class<WebUser> dataClass) throws SQLException {
		super(dataClass);
	}

	public WebUser getWebUserByUsername(String username) {
		List<WebUser> webUsers = null;
		try {
			// queryForEq returns every matching row; only the first is used below, so duplicate
			// usernames resolve to whichever row the database returns first.
			webUsers = queryForEq(WebUser.COLUMN_NAME_WEBUSER_USERNAME, username);
		} catch (SQLException e) {
			// A failed query is logged at debug level and leaves webUsers null, which the return
			// treats the same as no match.
			GaLog.d(TAG, e.getMessage());
		}
		// Null or empty result yields null, so callers must null-check the returned user.
		return ((webUsers != null) && (webUsers.size() > 0)) ? webUsers.get(0) : null;
	}

	public boolean isAllowRememberCredentials() throws SQLException {
		// The prepared query has no where clause, so this reads the first WebUser row in the table
		// regardless of username; an empty table gives false.
		WebUser webUser = queryForFirst(queryBuilder().prepare());
		return (webUser != null) ? webUser.isAllowRememberCredentials() : false;
	}

	/**
	 * Get PDASettingsPassword
	 * @return PDASettingsPassword
	 * @throws SQLException
	 */
	public String getPDASettingsPassword() throws SQLException {
		// Same unfiltered first-row read as above; an empty table gives null instead of throwing.
		WebUser webUser = queryForFirst(queryBuilder().prepare());
		return (webUser != null) ? webUser.getPdaSettingsPassword() : null;
	}
}
