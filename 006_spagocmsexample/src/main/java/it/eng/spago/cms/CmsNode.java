package it.eng.spago.cms;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fotografia di un nodo del CMS con le sole informazioni richieste dalla GetOperation.
 */
public class CmsNode {

	private String uuid;

	private String name;

	private String path;

	/** "container" (folder) oppure "content" (file). */
	private String type;

	/**
	 * Null unless content was requested and the node has jcr:data. It is an in-memory copy, so it
	 * can be read after the session has closed.
	 */
	private InputStream content = null;

	/** figli: CmsNode */
	private List childs = new ArrayList();

	/** proprieta' utente: CmsProperty */
	private List properties = new ArrayList();

	/** nomi delle versioni, dalla piu' vecchia */
	private List versions = new ArrayList();

	/**
	 * The lists start empty; callers fill them through the getters.
	 */
	public CmsNode(String uuid, String name, String path, String type) {
		this.uuid = uuid;
		this.name = name;
		this.path = path;
		this.type = type;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	public InputStream getContent() {
		return content;
	}

	public void setContent(InputStream content) {
		this.content = content;
	}

	public List getChilds() {
		return childs;
	}

	public List getProperties() {
		return properties;
	}

	public List getVersions() {
		return versions;
	}

}
