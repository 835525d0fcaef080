-- Dati dei moduli di configurazione di daogen, nello stesso database del repository (daogen.sql):
-- lo esegue, dopo daogen.sql, l'URL del pool DAOGEN_MODULES (WEB-INF/conf/modules.xml) a ogni nuova
-- connessione, quindi tabelle IF NOT EXISTS e dati con MERGE.
-- DIZIONARIO: i campi noti (nome senza prefisso) per FieldCreatorModule.
CREATE TABLE IF NOT EXISTS DIZIONARIO (DICTIONARYFIELD VARCHAR(30) PRIMARY KEY, FIELDLANG01 VARCHAR(60),
  WEBNAMEFIELD VARCHAR(30), TIPOFIELD INT, USEININSERT CHAR(1), USEINUPDATE CHAR(1), TEMPLATEWIDGET VARCHAR(20));
-- ORDINI: una tabella reale dell'ambiente VEND, senza chiave; la chiave e' quella del file di
-- aggiornamento ORDINIU (servizio SOA_KEYFLD). ORDTINS e ORDTAGG sono i suoi campi di log.
CREATE TABLE IF NOT EXISTS ORDINI (ORNUM INT NOT NULL, ORDAT DATE, ORCLI VARCHAR(8) NOT NULL, ORIMP DECIMAL(9,2),
  ORNOTE VARCHAR(60), ORDTINS TIMESTAMP, ORDTAGG TIMESTAMP);
CREATE TABLE IF NOT EXISTS ORDINIU (ORNUM INT PRIMARY KEY);

MERGE INTO DIZIONARIO VALUES ('NUM', 'Numero ordine', 'NUMERO', 2, 'Y', 'N', 'Text'),
  ('DAT', 'Data ordine', 'DATA', 3, 'Y', 'Y', 'Text'), ('IMP', 'Importo', 'IMPORTO', 2, 'Y', 'Y', 'Text');
MERGE INTO TIPI VALUES (4, 'VARCHAR', 12, 'Y', 'Y', 'Y', 'Text');
MERGE INTO CAMPILOG VALUES ('VEND', 'DTINS', 'I', 'Data inserimento', 3, 'new java.sql.Timestamp(System.currentTimeMillis())'),
  ('VEND', 'DTAGG', 'A', 'Data aggiornamento', 3, 'new java.sql.Timestamp(System.currentTimeMillis())');
-- template dei moduli di configurazione (in DAOGEN.pathTemplate)
MERGE INTO TEMPLATES VALUES ('MODULE', 'CONFIG', 'configModule.tpl'), ('MODLIST', 'CONFIG', 'configModuleList.tpl'),
  ('MODLOOKUP', 'CONFIG', 'configLookup.tpl'), ('VALIDATION', 'CONFIG', 'configValidation.tpl');
