// Stand-in for AndEngine's IEntityModifier (GLES1): a modifier of an entity, with its listener.
package org.anddev.andengine.d.a;

import org.anddev.andengine.g.a.h;

public interface j extends h<org.anddev.andengine.d.b_2> {
	/** IEntityModifierListener: the engine calls the untyped pair, which reach the typed pair of the same letter. */
	public interface a_2 extends h.b_2<org.anddev.andengine.d.b_2> {
		/** the modifier finished */
		default void a(h<org.anddev.andengine.d.b_2> pModifier, org.anddev.andengine.d.b_2 pItem) {
		}

		/** the modifier started */
		default void b(h<org.anddev.andengine.d.b_2> pModifier, org.anddev.andengine.d.b_2 pItem) {
		}

		@SuppressWarnings("unchecked")
		default void a(h pModifier, Object pItem) {
			a((h<org.anddev.andengine.d.b_2>) pModifier, (org.anddev.andengine.d.b_2) pItem);
		}

		@SuppressWarnings("unchecked")
		default void b(h pModifier, Object pItem) {
			b((h<org.anddev.andengine.d.b_2>) pModifier, (org.anddev.andengine.d.b_2) pItem);
		}
	}

	j deepCopy() throws h.a_2;
}
