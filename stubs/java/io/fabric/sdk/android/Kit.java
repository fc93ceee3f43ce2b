// Stand-in for the unserved Fabric SDK (crash-report service): a service that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
