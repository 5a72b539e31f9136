package com.app.bart.model.googleDirection

/**
 * One step of a directions leg. Nothing in the app reads a step's fields, so none are mapped.
 */
class StepsItem
