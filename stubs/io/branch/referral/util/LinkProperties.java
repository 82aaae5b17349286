/*
 * Stand-in for Branch's LinkProperties: how a link was made and shared. The stand-in's links
 * carry only their content, so this holds nothing.
 */
package io.branch.referral.util;

public class LinkProperties {
}
