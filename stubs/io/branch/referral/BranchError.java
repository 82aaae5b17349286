/*
 * Stand-in for Branch's BranchError, the error a session start may report. The stand-in's link
 * resolving has no failure of its own (an unknown link gives no object), so none is made.
 */
package io.branch.referral;

public class BranchError {
}
