package it.eng.spago.base;

/**
 * Contenitore di sessione; il suo contenitore permanente vive quanto la sessione dell'utente
 * (lingua, profilo, stati sospesi).
 */
public class SessionContainer extends BaseContainer {

	private static final long serialVersionUID = 1L;

	private SessionContainer _permanentContainer;

	public SessionContainer(boolean permanent) {
		if (permanent)
			_permanentContainer = this;
	}

	public synchronized SessionContainer getPermanentContainer() {
		// A permanent container is its own. Others create one on first call, synchronized so
		// concurrent callers get the same one.
		if (_permanentContainer == null)
			_permanentContainer = new SessionContainer(true);
		return _permanentContainer;
	}
}
