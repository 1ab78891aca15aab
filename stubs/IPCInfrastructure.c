/* Stand-in for the vendor's IPCInfrastructure library, the IPC layer of the native JavaBridge.
   JavaSupport only loads it; no Java code calls into it, so it is empty. */
