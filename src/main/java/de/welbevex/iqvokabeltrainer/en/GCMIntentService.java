/*
 * Concrete service for this package, inheriting all behavior from AbstractGCMIntentService.
 */
package de.welbevex.iqvokabeltrainer.en;

import de.welbevex.iqvokabeltrainer.core.AbstractGCMIntentService;

public class GCMIntentService extends AbstractGCMIntentService {

}
