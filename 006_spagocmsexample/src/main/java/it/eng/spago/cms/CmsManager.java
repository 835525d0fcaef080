package it.eng.spago.cms;

import it.eng.spago.cms.exceptions.OperationExecutionException;
import it.eng.spago.cms.exceptions.PathNotValidException;
import it.eng.spago.cms.operations.DeleteOperation;
import it.eng.spago.cms.operations.GetOperation;
import it.eng.spago.cms.operations.RestoreOperation;
import it.eng.spago.cms.operations.SearchOperation;
import it.eng.spago.cms.operations.SetOperation;
import it.eng.spago.tracing.TracerSingleton;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.jcr.Value;
import javax.jcr.version.Version;
import javax.jcr.version.VersionIterator;
import javax.jcr.version.VersionManager;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.RepositoryConfig;

/**
 * Esegue le operazioni del CMS su un repository JCR (Jackrabbit embedded). Folder e file sono
 * nodi versionabili di tipo cms:node sotto "/"; il contenuto dei file e' il binario jcr:data, le
 * proprieta' utente stanno nel namespace appUsr. Registrato come listener della web app, apre il
 * repository nella cartella di lavoro dell'applicazione all'avvio e lo chiude alla fermata.
 */
public class CmsManager implements ServletContextListener {

	/**
	 * Node types registered at startup. A cms:node is versionable and orderable, takes any single-
	 * or multi-valued property, and takes child cms:nodes. IGNORE keeps children out of the
	 * parent's versions, so restoring a folder leaves its children as they are.
	 */
	private static final String NODE_TYPES = "<cms = 'http://www.eng.it/spago/cms'>\n"
			+ "<appUsr = 'http://www.eng.it/spago/cms/appUsr'>\n"
			+ "[cms:node] > nt:base, mix:versionable orderable\n"
			+ " - * (undefined) multiple\n - * (undefined)\n + * (cms:node) = cms:node IGNORE\n";

	/**
	 * Keeps user properties apart from the jcr: ones: a property "owner" is stored as
	 * "appUsr:owner".
	 */
	private static final String USER_PREFIX = "appUsr:";

	/**
	 * The presence of this binary is what makes a node "content" rather than "container".
	 */
	private static final String CONTENT = "jcr:data";

	/**
	 * Shared by every instance. It is null before startup, after a failed start and after
	 * shutdown, and exec refuses all work while it is null.
	 */
	private static RepositoryImpl repository = null;

	/** Lavoro da fare in una sessione del repository. */
	private interface Work {
		/**
		 * Runs inside a session opened by exec. Anything it throws is wrapped in an
		 * OperationExecutionException.
		 */
		Object run(Session session, VersionManager versions) throws Exception;
	}

	/**
	 * The repository lives under the container's temp dir. A failed start is only logged, so the
	 * app still comes up and every operation then fails with "CMS repository not started".
	 */
	public void contextInitialized(ServletContextEvent event) {
		File home = new File((File) event.getServletContext().getAttribute("javax.servlet.context.tempdir"), "cms-repository");
		try {
			repository = RepositoryImpl.create(RepositoryConfig.create(CmsManager.class.getResourceAsStream("repository.xml"), home.getAbsolutePath()));
			// Must succeed before any set, because addNode creates nodes of type cms:node.
			exec("register node types", (session, versions) -> CndImporter.registerNodeTypes(new StringReader(NODE_TYPES), session));
			TracerSingleton.log("Spago", 5, "CmsManager::contextInitialized: repository in " + home);
		} catch (Exception e) {
			TracerSingleton.log("Spago", 4, "CmsManager::contextInitialized: repository not started", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		// contextInitialized may have failed and left this null.
		if (repository != null)
			repository.shutdown();
		// Cleared so that later calls fail in exec instead of using a closed repository.
		repository = null;
	}

	/**
	 * Opens a new session for each operation and always logs it out, even on failure. Every
	 * exception, PathNotValidException included, comes out as an OperationExecutionException whose
	 * message starts with what.
	 */
	private Object exec(String what, Work work) throws OperationExecutionException {
		if (repository == null)
			throw new OperationExecutionException(what, new IllegalStateException("CMS repository not started"));
		Session session = null;
		try {
			session = repository.login(new SimpleCredentials("admin", new char[0]));
			return work.run(session, session.getWorkspace().getVersionManager());
		} catch (Exception e) {
			throw new OperationExecutionException(what, e);
		} finally {
			if (session != null)
				session.logout();
		}
	}

	/**
	 * The type depends only on jcr:data, so a node without content reads as "container".
	 */
	private static CmsNode toCmsNode(Node node) throws Exception {
		return new CmsNode(node.getIdentifier(), node.getName(), node.getPath(), node.hasProperty(CONTENT) ? "content" : "container");
	}

	/**
	 * Crea il nodo se manca, altrimenti ne aggiorna proprieta' e contenuto; ogni esecuzione
	 * registra una nuova versione.
	 */
	public void execSetOperation(SetOperation op) throws OperationExecutionException {
		exec("set " + op.getPath(), (session, versions) -> {
			String path = op.getPath();
			Node node = null;
			if (session.nodeExists(path)) {
				node = session.getNode(path);
				// solo i nodi del CMS: non la radice del repository
				if (!node.isNodeType("cms:node"))
					throw new PathNotValidException(path);
				// A checked-in versionable node refuses writes.
				if (!node.isCheckedOut())
					versions.checkout(path);
			} else {
				// The parent is everything before the last '/'. For example, "/up/a.txt" gives
				// parent "/up" and name "a.txt"; "/a" has ind 0, so its parent is "/". If the
				// parent is missing, getNode throws and nothing is saved.
				int ind = path.lastIndexOf('/');
				node = session.getNode(ind > 0 ? path.substring(0, ind) : "/").addNode(path.substring(ind + 1), "cms:node");
			}
			// Only appUsr: properties are erased; jcr:data is kept.
			if (op.isEraseOldProperties())
				for (PropertyIterator it = node.getProperties(USER_PREFIX + "*"); it.hasNext();)
					it.nextProperty().remove();
			for (Iterator it = op.getProperties().iterator(); it.hasNext();) {
				CmsProperty prop = (CmsProperty) it.next();
				// Always written as a multi-valued property, even when there is only one value.
				node.setProperty(USER_PREFIX + prop.getName(), prop.getValues());
			}
			// For any other type the stream is ignored and an existing jcr:data stays.
			if ("content".equals(op.getType()))
				node.setProperty(CONTENT, session.getValueFactory().createBinary(op.getContent()));
			// Save must come before checkpoint, because checkin fails while there are unsaved
			// changes.
			session.save();
			// Checks in, which records a new version (1.0, 1.1, ...), then checks out again so the
			// node stays editable.
			return versions.checkpoint(path);
		});
	}

	/**
	 * Legge il nodo con le informazioni richieste; con una versione, contenuto e proprieta' sono
	 * quelli di quella versione.
	 */
	public CmsNode execGetOperation(GetOperation op) throws OperationExecutionException {
		return (CmsNode) exec("get " + op.getPath(), (session, versions) -> {
			// The node must still exist, even when an old version is asked for.
			Node node = session.getNode(op.getPath());
			// node supplies identity, children and the version list; state supplies content and
			// properties, either current or frozen.
			Node state = node;
			if (op.getVersion() != null)
				state = versions.getVersionHistory(op.getPath()).getVersion(op.getVersion()).getFrozenNode();
			CmsNode cmsNode = toCmsNode(node);
			if (op.isRetriveChildsInformation())
				for (NodeIterator it = node.getNodes(); it.hasNext();) {
					Node child = it.nextNode();
					// il ramo di sistema del repository (jcr:system) non fa parte del CMS
					if (child.isNodeType("cms:node"))
						cmsNode.getChilds().add(toCmsNode(child));
				}
			if (op.isRetriveContentInformation() && state.hasProperty(CONTENT))
				try (InputStream in = state.getProperty(CONTENT).getBinary().getStream()) {
					cmsNode.setContent(new ByteArrayInputStream(in.readAllBytes()));
				}
			if (op.isRetrivePropertiesInformation())
				for (PropertyIterator it = state.getProperties(USER_PREFIX + "*"); it.hasNext();) {
					Property prop = it.nextProperty();
					Value[] values = prop.getValues();
					String[] strings = new String[values.length];
					for (int i = 0; i < values.length; i++)
						strings[i] = values[i].getString();
					// Strips the prefix: "appUsr:owner" becomes "owner". Every value is returned
					// as a string.
					cmsNode.getProperties().add(new CmsProperty(prop.getName().substring(USER_PREFIX.length()), strings));
				}
			// The repository root is not versionable, so it has no history to read.
			if (op.isRetriveVersionsInformation() && node.isNodeType("mix:versionable"))
				for (VersionIterator it = versions.getVersionHistory(op.getPath()).getAllVersions(); it.hasNext();) {
					Version version = it.nextVersion();
					// Every history starts with jcr:rootVersion, which holds no saved state.
					if (!version.getName().equals("jcr:rootVersion"))
						cmsNode.getVersions().add(version.getName());
				}
			return cmsNode;
		});
	}

	/** Esegue la query e restituisce i nodi del CMS trovati (CmsNode). */
	public List execSearchOperation(SearchOperation op) throws OperationExecutionException {
		return (List) exec("search " + op.getQuery(), (session, versions) -> {
			List nodes = new ArrayList();
			// An invalid query throws and surfaces as an OperationExecutionException. The filter
			// below drops the root and system nodes.
			NodeIterator it = session.getWorkspace().getQueryManager().createQuery(op.getQuery(), op.getLanguage()).execute().getNodes();
			while (it.hasNext()) {
				Node node = it.nextNode();
				if (node.isNodeType("cms:node"))
					nodes.add(toCmsNode(node));
			}
			return nodes;
		});
	}

	/** Cancella il nodo con il suo sottoalbero, oppure solo la versione indicata. */
	public void execDeleteOperation(DeleteOperation op) throws OperationExecutionException {
		exec("delete " + op.getPath(), (session, versions) -> {
			if (op.getVersion() != null) {
				// removeVersion writes straight to the workspace and needs no save. The node's
				// current state is left unchanged.
				versions.getVersionHistory(op.getPath()).removeVersion(op.getVersion());
			} else {
				// Removes the whole subtree.
				session.getNode(op.getPath()).remove();
				session.save();
			}
			return null;
		});
	}

	/** Riporta il nodo alla versione indicata e lo lascia modificabile. */
	public void execRestoreOperation(RestoreOperation op) throws OperationExecutionException {
		exec("restore " + op.getPath(), (session, versions) -> {
			// removeExisting true lets the restore remove nodes elsewhere that have the same
			// identifier, instead of failing.
			versions.restore(op.getPath(), op.getVersion(), true);
			// restore leaves the node checked in; checkout lets the next set write to it.
			versions.checkout(op.getPath());
			return null;
		});
	}

}
