package com.sylanex.hvi.observation;

/**
 * Observation entry reached from the (hidden) AI button of Fragment_EHS1, with the same extras as
 * EHS_Request ("source" = "insert", or "update"/"close" with "row_id"). No AI service exists in
 * this app, so the screen is the EHS_Request form itself: the photo is uploaded and the observation
 * saved through ObservationDB the same way.
 */
public class EHS_RequestWithAI extends EHS_Request {
}
