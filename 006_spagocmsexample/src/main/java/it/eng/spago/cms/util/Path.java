package it.eng.spago.cms.util;

import it.eng.spago.cms.exceptions.PathNotValidException;

import java.util.Arrays;
import java.util.List;

/**
 * Path assoluto di un nodo del CMS: "/" oppure "/nome/nome...".
 */
public class Path {

	/** I nomi dei nodi dalla radice in giu'. */
	private List elements;

	private Path(List elements) {
		this.elements = elements;
	}

	/**
	 * Controlla e crea un path: deve iniziare con "/", senza nomi vuoti, "." o ".." e senza i
	 * caratteri riservati del repository.
	 */
	public static Path create(String path) throws PathNotValidException {
		// Null and relative paths are rejected.
		if ((path == null) || !path.startsWith("/"))
			throw new PathNotValidException(path);
		if (path.equals("/"))
			return new Path(Arrays.asList(new String[0]));
		// The limit -1 keeps trailing empty names, so "/a/" and "/a//b" are rejected instead of
		// being silently shortened.
		List elements = Arrays.asList(path.substring(1).split("/", -1));
		for (int i = 0; i < elements.size(); i++) {
			String name = (String) elements.get(i);
			// Brackets, '*', '|' and ':' are reserved in JCR names. The trim check also rejects
			// names made only of blanks.
			if (name.trim().equals("") || name.equals(".") || name.equals("..") || name.matches(".*[\\[\\]*|:].*"))
				throw new PathNotValidException(path);
		}
		return new Path(elements);
	}

	/**
	 * Path dell'antenato di livello depth (1 = padre); la radice non ha antenati oltre se stessa.
	 */
	public Path getPathAncestor(int depth) {
		// For "/a/b/c", depth 1 gives "/a/b" and depth 5 gives "/".
		return new Path(elements.subList(0, Math.max(0, elements.size() - depth)));
	}

	public String getAbsPathStr() {
		// An empty list gives "/".
		return "/" + String.join("/", elements);
	}

}
