/*
 * Copies the settings of a method's Field annotation into a FieldDescriptor through a reader that
 * newFieldAnnotationReader creates.
 */
package com.lansabex.android.sdk.lib.storage.db.annotation;

import com.lansabex.android.sdk.lib.storage.db.FieldDescriptor;

import java.lang.reflect.Method;

public abstract class FieldAnnotationReader {
	
	public abstract boolean read(FieldDescriptor descriptor, Method method);
	
	public static FieldAnnotationReader newFieldAnnotationReader() {
		return new FieldAnnotationReader() {
			
			@Override
			public boolean read(FieldDescriptor descriptor, Method method) {
				Field f = method.getAnnotation(Field.class);
				if(f != null) {
					descriptor.setIndex(f.index());
					descriptor.setVersion(f.version());
					descriptor.setPrimaryKey(f.primaryKey());
					descriptor.setUnique(f.unique());
					descriptor.setAutoIncrement(f.autoIncrement());
					descriptor.setDefaultValue(f.defaultValue());
					descriptor.setComment(f.comment());
				}
				// Returns false when the method carries no Field annotation and leaves the
				// descriptor untouched, so callers can tell annotated methods from the rest.
				return f != null;
			}
		};
	}
}
