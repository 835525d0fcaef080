/*
 * Runs the query trees configured under QUERIES.QUERY on the configured pool. Each top-level
 * result goes into the service response, and each child query's result is attached to the parent
 * row that triggered it. executeRecursiveQuery first checks CONDITIONS. handleLocalParameter and
 * addParameterInServiceRequest then copy LOCAL-scoped values from the parent row into the shared
 * service request, so QueryExecutor reads them as SERVICE_REQUEST parameters. Because this changes
 * shared state, each call snapshots the service request and restores it in a finally block. An
 * empty ROWS bean is added when no query entry was processed.
 */
package it.eng.spago.dispatching.service.util;

import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.dispatching.service.DefaultRequestContext;
import it.eng.spago.dispatching.service.ServiceIFace;
import it.eng.spago.util.QueryExecutor;

import java.util.List;

/**
 * Service delegato per l'esecuzione di query annidate
 */
public class DelegateInnerQueryService extends AbstractDelegateService {
	
	private static final long serialVersionUID = 1L;
	
	public static void service(ServiceIFace service, SourceBean request, SourceBean response) throws Exception {
		String poolName = (String)getConfig(service).getAttribute("pool");
		List<SourceBean> queryList = getConfig(service)
				.getAttributeAsList("QUERIES.QUERY");
		// Counts the query entries that were processed, whether or not they returned data.
		int rowsIndex = 0;
		if (queryList != null) {
			for (SourceBean queryBean : queryList) {
				if (queryBean != null) {
					getServiceResponse(service).setAttribute(
							executeRecursiveQuery(service, poolName, queryBean,
									null));
					rowsIndex++;
				}
			}
		}
		if (rowsIndex == 0) {
			getServiceResponse(service).setAttribute(
					new SourceBean("ROWS"));
		}
	}
	
	
	/**
	 * Runs queryBean, then runs each nested QUERY for every returned ROW, with that row as
	 * parentRow. Each child result is attached to its row. Returns null when a condition stops
	 * execution or the query fails.
	 */
	private static SourceBean executeRecursiveQuery(ServiceIFace service, String poolName, SourceBean queryBean,
			SourceBean parentRow) throws SourceBeanException {
		SourceBean result = null;
		boolean execute = true;
		// The snapshot is taken before any condition check or parameter injection, so the restore
		// undoes both.
		SourceBean savedRequest = (SourceBean) getServiceRequest(service).cloneObject();
		try {
			if (queryBean.getAttribute("CONDITIONS") != null) {
				// A condition blocks the query only when its actual value is present and differs
				// from VALUE. For example, NAME TYPE with VALUE A skips the query for a row whose
				// TYPE is B, but runs it for a row without TYPE.
				for (Object condition : queryBean.getAttributeAsList("CONDITIONS.PARAMETER")) {
					if( condition!=null && condition instanceof SourceBean){
						String scope =	(String) ((SourceBean) condition).getAttribute("SCOPE");
						String name =	(String) ((SourceBean) condition).getAttribute("NAME");
						Object valueToTest =	((SourceBean) condition).getAttribute("VALUE");
						Object actualValue = null;
						if(scope!=null && scope.equalsIgnoreCase("LOCAL")){
							actualValue=parentRow.getAttribute(name);
						}else{
							actualValue=getServiceRequest(service).getAttribute(name);
						}
						if(actualValue!=null && !actualValue.equals(valueToTest) )execute=false;
					}
				}
			}
		} catch (RuntimeException e) {
			// A condition that cannot be evaluated (a LOCAL one without a parent row) stops execution.
			execute = false;
		}

		// Whatever the query does, even when it throws, the finally block puts the snapshot back
		// as the service request, dropping the values injected for this call.
		try {
			if(execute){
				// The query runs from a clone whose LOCAL parameters now point at the service
				// request.
				SourceBean changeQueryBean = handleLocalParameter(service, queryBean, parentRow);
				result = (SourceBean) QueryExecutor.executeQuery(getRequestContainer(service), getResponseContainer(service), poolName, changeQueryBean, "READ");
				// A failed query gives no result and no child queries.
				if (result != null) {
					// Each result is tagged with the statement name, so nested results inside a
					// row can be told apart.
					result.setAttribute("QUERY_NAME", queryBean.getAttribute("statement"));
					for (Object row : result.getAttributeAsList("ROW")) {
						if (row != null) {
							// Every child query runs once for each row, depth first, so the
							// nesting of the results follows the nesting in the configuration.
							for (Object childQueryBean : queryBean.getAttributeAsList("QUERY")) {
								if (childQueryBean != null) {
									// The nested call restores the request as it found it, so one
									// row's LOCAL values are gone before the next row's are
									// injected.
									SourceBean resultRecursive = executeRecursiveQuery(service, poolName, (SourceBean) childQueryBean, (SourceBean) row);
									if (resultRecursive != null) {
										((SourceBean) row).setAttribute(resultRecursive);
									}
								}
							}
						}
					}
				}
			}
		} finally {
			((DefaultRequestContext) service).getRequestContainer().setServiceRequest(savedRequest);
		}
		
		return result;
	}
	
	
	@SuppressWarnings("unchecked")
	private static SourceBean handleLocalParameter(ServiceIFace service, SourceBean queryBean, SourceBean row) throws SourceBeanException {
		// Works on the clone, so the SCOPE rewrite is applied to the bean that is returned.
		SourceBean updateQueryBean = (SourceBean) queryBean.cloneObject();
		
		addParameterInServiceRequest(service, updateQueryBean, row, "PARAMETER");
		addParameterInServiceRequest(service, updateQueryBean, row, "FILTER_PARAMETER");
		return updateQueryBean;
	}


	@SuppressWarnings("unchecked")
	private static void addParameterInServiceRequest(ServiceIFace service, SourceBean updateQueryBean, SourceBean row, String keyParameter) throws SourceBeanException {
		// For each LOCAL entry, the row value named by VALUE is copied into the service request
		// under the same name, and the scope becomes SERVICE_REQUEST. For example, VALUE ID with
		// row ID 7 sets request ID to 7.
		for (Object par : updateQueryBean.getAttributeAsList(keyParameter)) {
			if( par!=null && par instanceof SourceBean){
				String scope =	(String) ((SourceBean) par).getAttribute("SCOPE");
				if(scope!=null && scope.equalsIgnoreCase("LOCAL")){
					String parValue =	(String) ((SourceBean) par).getAttribute("VALUE");
					Object value = row.getAttribute(parValue); 
					getServiceRequest(service).updAttribute(parValue, value);
					((SourceBean) par).updAttribute("SCOPE", "SERVICE_REQUEST");
				}
			}
		}
	}
	

}
