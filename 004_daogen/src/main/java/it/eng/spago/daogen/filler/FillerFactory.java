/*
 * Keeps one shared factory that builds filler objects by class name through reflection.
 * getInstance creates the shared instance on first use with double-checked locking, and release
 * clears it so the next getInstance call builds a fresh one. getFiller loads the named class and
 * calls its public constructor taking a HashMap, a RequestContainer and a ResponseContainer,
 * passing the caller's three values straight through.
 */
package it.eng.spago.daogen.filler;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.tracing.TracerSingleton;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;

public class FillerFactory implements Serializable {
	private static final long serialVersionUID = 1L;
	private static FillerFactory _instance = null;

	private FillerFactory() {
	
	}
	
	public static FillerFactory getInstance(){
		if (_instance == null) {
			synchronized (FillerFactory.class) {
				if (_instance == null) {
					try {
						_instance = new FillerFactory();						
					} catch(Exception ex) {
						TracerSingleton.log("Spago", 4, "FillerFactory::getInstance: errore creazione");
					}                   
				}
			}
		}

		return _instance;
	}
	
	public static void release() {
		if (_instance != null) {
			synchronized (FillerFactory.class) {
				
				_instance = null;
			}
		}
	}
	
	public AbstractFiller getFiller(
			String className, 
			HashMap map, 
			RequestContainer requestContainer,
			ResponseContainer responseContainer ) throws Exception 
	{
	    
	    // A null or blank name falls back to "Default", which Class.forName resolves as a class of
	    // that name in the unnamed package.
	    if ((className == null) || (className.trim().length() == 0)) {
	    	className = "Default";
	    }    

	    Class[] argsClass = null;
	    Object[] args = null;
	    
	    argsClass = new Class[] {HashMap.class, RequestContainer.class, ResponseContainer.class};
	    args = new Object[] {map, requestContainer, responseContainer};

	    Class fillerDefinition = Class.forName(className);
	    // getConstructor finds only a public constructor with exactly these three parameter types;
	    // if there is none, NoSuchMethodException reaches the caller.
	    Constructor argsConstructor = fillerDefinition.getConstructor(argsClass);	    
	    
	    return (AbstractFiller) argsConstructor.newInstance(args);
	}
}
