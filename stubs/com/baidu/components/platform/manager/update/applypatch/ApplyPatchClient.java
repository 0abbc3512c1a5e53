// Stand-in for the native bspatch library behind component patch updates, which is not
// available: every patch reports failure (non-zero), so PatchTask keeps the old package.
package com.baidu.components.platform.manager.update.applypatch;

public class ApplyPatchClient {
    public static int applyPatch(String oldPath, String newPath, String patchPath) {
        return -1;
    }
}
