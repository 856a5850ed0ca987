package hk.com.evvabex.ecwork.utils;

/**
 * The answer to POST /applyEclaim. The app only needs it to arrive: any JSON object parses into
 * it, and no field is read.
 */
public class EclaimForm {
}
