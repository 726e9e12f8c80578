package org.oscarehr.casemgmt.service;

/**
 * Case management service; the imaging studies section only names its type.
 */
public class CaseManagementManager {
}
