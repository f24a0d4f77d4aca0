/*
 * FreeMarker object wrapper that renders enum constants as plain strings and passes every other
 * value to a default wrapper.
 */
package com.facebook.fpts.report.html;

import freemarker.template.DefaultObjectWrapper;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.ObjectWrapper;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.Version;

/**
 * Transform enum values into scalar strings automatically.
 */
class CustomObjectWrapper implements ObjectWrapper {
  private final DefaultObjectWrapper defaultObjectWrapper;
  CustomObjectWrapper(Version incompatibleImprovements) {
    // Built with the caller's incompatible-improvements version, so non-enum values are wrapped as
    // the template configuration expects.
    defaultObjectWrapper = new DefaultObjectWrapperBuilder(incompatibleImprovements).build();
  }

  @Override
  public TemplateModel wrap(Object o) throws TemplateModelException {
    if (o instanceof Enum) {
      // Uses toString, so an enum that overrides it shows that text rather than its name.
      return new SimpleScalar(o.toString());
    } else {
      return defaultObjectWrapper.wrap(o);
    }
  }
}
