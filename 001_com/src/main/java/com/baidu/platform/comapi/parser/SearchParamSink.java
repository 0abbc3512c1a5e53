/*
 * Receives search request parameters: one setter per string parameter plus a start and end pair
 * for the page range. Implementations decide how the values are kept or sent.
 */
package com.baidu.platform.comapi.parser;

public interface SearchParamSink {
  void setPageRange(int start, int end);

  void setQuery(String value);

  void setRegion(String value);

  void setCategory(String value);

  void setFilter(String value);

  void setSort(String value);

  void setTag(String value);

  void setSource(String value);

  void setLanguage(String value);

  void setScope(String value);

  void setKeyword(String value);

  void setFormat(String value);

  void setSite(String value);

  void setDomain(String value);

  void setPath(String value);

  void setExtra(String value);

  void setToken(String value);
}
