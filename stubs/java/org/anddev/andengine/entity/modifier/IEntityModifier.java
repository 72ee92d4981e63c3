// Stand-in for AndEngine's IEntityModifier (GLES1): a modifier of an entity, with its listener.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<org.anddev.andengine.entity.IEntity> {
	/** The engine calls the untyped pair, which reach the typed pair of the same name. */
	public interface IEntityModifierListener extends IModifier.IModifierListener<org.anddev.andengine.entity.IEntity> {
		/** the modifier finished */
		default void onModifierFinished(IModifier<org.anddev.andengine.entity.IEntity> pModifier, org.anddev.andengine.entity.IEntity pItem) {
		}

		/** the modifier started */
		default void onModifierStarted(IModifier<org.anddev.andengine.entity.IEntity> pModifier, org.anddev.andengine.entity.IEntity pItem) {
		}

		@SuppressWarnings("unchecked")
		default void onModifierFinished(IModifier pModifier, Object pItem) {
			onModifierFinished((IModifier<org.anddev.andengine.entity.IEntity>) pModifier, (org.anddev.andengine.entity.IEntity) pItem);
		}

		@SuppressWarnings("unchecked")
		default void onModifierStarted(IModifier pModifier, Object pItem) {
			onModifierStarted((IModifier<org.anddev.andengine.entity.IEntity>) pModifier, (org.anddev.andengine.entity.IEntity) pItem);
		}
	}

	IEntityModifier deepCopy() throws IModifier.DeepCopyNotSupportedException;
}
