package it.eng.spago.dispatching.action;

import it.eng.spago.dispatching.service.ServiceIFace;

/**
 * Action del framework: un servizio richiesto con ACTION_NAME, che risponde nella SERVICE_RESPONSE.
 */
public interface ActionIFace extends ServiceIFace {
}
