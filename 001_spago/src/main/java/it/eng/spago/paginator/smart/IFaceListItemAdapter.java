package it.eng.spago.paginator.smart;

import it.eng.spago.base.SourceBean;

/**
 * Trasforma un elemento riga di una lista paginata in un SourceBean ROW
 * utilizzabile dalla jsp. Le implementazioni hanno un costruttore pubblico
 * senza argomenti.
 */
public interface IFaceListItemAdapter {

	/**
	 * Called with one list element at a time. It must return a ROW bean.
	 */
	SourceBean adapt(Object rowObject);
}
