/*
 * Stand-in for net.gotev:uploadservice's UploadNotificationConfig, a library that no registry here
 * serves. The real class configures the progress notification of an upload; this one shows nothing.
 */
package net.gotev.uploadservice;

public class UploadNotificationConfig {
}
