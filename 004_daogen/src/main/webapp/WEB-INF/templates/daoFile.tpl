package <?Package?>;

import <?PackageAmbiente?>.<?NomeAmbiente?>DAO;

/**
 * DAO del file <?NomeFile?>: parametri degli statement INSERT/UPDATE/DELETE/DETAIL/CANCELLED_<?NomeFile?>.
 */
public class <?NomeFile?>DAO extends <?NomeAmbiente?>DAO {

	public static final String[] INSERT_PARAMETERS = { <?ParametriInsert?> };
	public static final String[] UPDATE_PARAMETERS = { <?ParametriUpdate?> };
	public static final String[] DELETE_PARAMETERS = { <?ParametriDelete?> };
	public static final String[] DETAIL_PARAMETERS = { <?ParametriDetail?> };
	public static final String[] CANCELLED_PARAMETERS = { <?ParametriCancelled?> };

	public static String getFileName() {
		return "<?NomeFile?>";
	}

	public static String getEnvironmentName() {
		return "<?NomeAmbiente?>";
	}
}
