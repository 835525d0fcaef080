package it.eng.spago.configuration;

import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanAttribute;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.tracing.TracerSingleton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * La configurazione dell'applicazione: un unico SourceBean "ROOT", vivo e condiviso, caricato da
 * tutti i file *.xml di WEB-INF/conf sotto la root path. I figli della radice di ogni file sono
 * aggiunti a ROOT; un elemento gia' presente (per esempio MODULES) riceve i figli dell'omonimo.
 */
public class ConfigSingleton extends SourceBean {

	private static final long serialVersionUID = 1L;

	private static ConfigSingleton _instance;
	private static String _rootPath;

	private ConfigSingleton() throws SourceBeanException {
		super("ROOT");
	}

	public static synchronized ConfigSingleton getInstance() {
		if (_instance == null) {
			try {
				_instance = new ConfigSingleton();
				// A missing conf folder makes listFiles return null, which leaves ROOT empty.
				// Files are merged in sorted path order.
				File[] files = new File(getRootPath(), "WEB-INF/conf").listFiles((dir, name) -> name.endsWith(".xml"));
				if (files == null)
					files = new File[0];
				Arrays.sort(files);
				for (File file : files)
					_instance.merge(SourceBean.fromXMLString(new String(Files.readAllBytes(file.toPath()),
							StandardCharsets.UTF_8)));
			} catch (Exception e) {
				TracerSingleton.log("Spago", 4, "ConfigSingleton::getInstance: configurazione non caricata", e);
			}
		}
		return _instance;
	}

	private void merge(SourceBean fileBean) throws SourceBeanException {
		for (SourceBeanAttribute attribute : fileBean.getContainedAttributes()) {
			// Merges one level deep: a second file's MODULES adds its children to the existing
			// MODULES. A key already holding several values returns a List and gets a new sibling
			// instead.
			Object existing = getAttribute(attribute.getKey());
			if (existing instanceof SourceBean && attribute.getValue() instanceof SourceBean)
				for (SourceBeanAttribute child : ((SourceBean) attribute.getValue()).getContainedAttributes())
					((SourceBean) existing).setAttribute(child.getKey(), child.getValue());
			else
				setAttribute(attribute.getKey(), attribute.getValue());
		}
	}

	/**
	 * Scarta la configurazione: la prossima getInstance la rilegge dai file.
	 */
	public static synchronized void release() {
		_instance = null;
	}

	/**
	 * La cartella dell'applicazione, senza separatore finale.
	 */
	public static String getRootPath() {
		String rootPath = _rootPath != null ? _rootPath : System.getProperty("spago.root", ".");
		// Trailing separators are stripped but a lone "/" is kept: "/app//" gives "/app".
		while (rootPath.length() > 1 && (rootPath.endsWith("/") || rootPath.endsWith(File.separator)))
			rootPath = rootPath.substring(0, rootPath.length() - 1);
		return rootPath;
	}

	public static void setRootPath(String rootPath) {
		_rootPath = rootPath;
	}
}
