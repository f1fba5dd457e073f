// Stand-in for Fabric's kit type (no registry serves Fabric).
package io.fabric.sdk.android;

public abstract class Kit {
}
