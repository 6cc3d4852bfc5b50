package com.draratro.smallwearables.common.android;

/**
 * Enum representing the different types of mobile network signals.
 */
public enum CellSignalType {
  Standard, // 1x, 2g, etc.
  ThreeG,
  LTE
}
