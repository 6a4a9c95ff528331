// Stand-in for Fabric, the kit host of Twitter Kit, which cannot be had here: it keeps the kits
// it is handed.
package io.fabric.sdk.android;

public abstract class Kit {
}
