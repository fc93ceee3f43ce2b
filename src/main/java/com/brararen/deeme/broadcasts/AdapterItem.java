/*
 * Contract for a list row: a stable id plus a view-type constant.
 */
package com.brararen.deeme.broadcasts;

public interface AdapterItem {
  int TYPE_POST = 1000;
  int TYPE_USELESS_CARD = 1001;
  int TYPE_LOADER = 1002;
  int TYPE_REVIEW_CARD = 1003;
  int TYPE_USER_PROFILE = 1004;

  long getId();

  int getType();
}
