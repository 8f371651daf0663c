/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform.persistence;

import blackboard.persist.BbPersistenceManager;

public class PersistenceServiceFactory {
	private static final PersistenceServiceFactory INSTANCE = new PersistenceServiceFactory();
	private final BbPersistenceManager _manager = new BbPersistenceManager();

	public static PersistenceServiceFactory getInstance() {
		return INSTANCE;
	}

	public BbPersistenceManager getDbPersistenceManager() {
		return _manager;
	}
}
