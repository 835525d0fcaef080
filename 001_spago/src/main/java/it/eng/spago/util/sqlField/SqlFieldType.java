package it.eng.spago.util.sqlField;

import it.eng.spago.base.SourceBean;

/**
 * Descrizione di un campo di una tabella, letta dai metadati JDBC da SqlFieldCreator e completata
 * dal chiamante (tipo, descrizione, nome web, widget, uso in insert e update).
 */
public class SqlFieldType {

	/**
	 * Package-private so SqlFieldCreator fills the metadata fields directly. The private ones are
	 * left to the caller through setters.
	 */
	String _nomeCampo;
	int _sqlType;
	int _progressivoCampo;
	int _lunghezzaCampo;
	int _internalLength;
	int _externalLength;
	int _decimaliCampo;
	boolean _campoChiave;
	/**
	 * SqlFieldCreator leaves it false for key columns; setCampoNull can change that.
	 */
	boolean _campoNull;
	/**
	 * 0 until setTipoCampo is called.
	 */
	private int _tipoCampo;
	private String _descrizioneCampo;
	private String _campoWeb;
	private String _widgetCampo;
	/**
	 * Null unless the caller sets them; stored as given.
	 */
	private String _useInInsert;
	private String _useInUpdate;

	public String getNomeCampo() {
		return _nomeCampo;
	}

	/** Il tipo java.sql.Types della colonna. */
	public int getSqlType() {
		return _sqlType;
	}

	/** Posizione della colonna nella tabella, da 1. */
	public int getProgressivoCampo() {
		return _progressivoCampo;
	}

	public int getLunghezzaCampo() {
		return _lunghezzaCampo;
	}

	/** CHAR_OCTET_LENGTH della colonna (i byte dei campi carattere); 0 se il driver non lo fornisce. */
	public int getInternalLength() {
		return _internalLength;
	}

	/** Lunghezza di visualizzazione dei numerici con decimali; 0 se coincide con la lunghezza. */
	public int getExternalLength() {
		return _externalLength;
	}

	public int getDecimaliCampo() {
		return _decimaliCampo;
	}

	public boolean isCampoChiave() {
		return _campoChiave;
	}

	/**
	 * Changing the key flag does not recompute _campoNull.
	 */
	public void setCampoChiave(boolean campoChiave) {
		_campoChiave = campoChiave;
	}

	public boolean isCampoNull() {
		return _campoNull;
	}

	public void setCampoNull(boolean campoNull) {
		_campoNull = campoNull;
	}

	/** Codice del tipo (CODTIPO) tra quelli della lista dei tipi. */
	public int getTipoCampo() {
		return _tipoCampo;
	}

	/**
	 * Imposta il codice del tipo; typesList e' la lista dei tipi (righe con CODTIPO) da cui il
	 * chiamante lo ha preso.
	 */
	public void setTipoCampo(SourceBean typesList, int tipo) {
		_tipoCampo = tipo;
	}

	public String getDescrizioneCampo() {
		return _descrizioneCampo;
	}

	public void setDescrizioneCampo(String descrizioneCampo) {
		_descrizioneCampo = descrizioneCampo;
	}

	public String getCampoWeb() {
		return _campoWeb;
	}

	public void setCampoWeb(String campoWeb) {
		_campoWeb = campoWeb;
	}

	public String getWidgetCampo() {
		return _widgetCampo;
	}

	public void setWidgetCampo(String widgetCampo) {
		_widgetCampo = widgetCampo;
	}

	public String getUseInInsert() {
		return _useInInsert;
	}

	public void setUseInInsert(String useInInsert) {
		_useInInsert = useInInsert;
	}

	public String getUseInUpdate() {
		return _useInUpdate;
	}

	public void setUseInUpdate(String useInUpdate) {
		_useInUpdate = useInUpdate;
	}
}
