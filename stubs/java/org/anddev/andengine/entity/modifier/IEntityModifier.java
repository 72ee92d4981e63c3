// Stand-in for AndEngine's IEntityModifier (GLES1): a modifier of an entity, with its listener.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	/** The engine calls the untyped pair, which reach the typed pair of the same name. */
	public interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
		/** the modifier finished */
		default void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
		}

		/** the modifier started */
		default void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		}

		@SuppressWarnings("unchecked")
		default void onModifierFinished(IModifier pModifier, Object pItem) {
			onModifierFinished((IModifier<IEntity>) pModifier, (IEntity) pItem);
		}

		@SuppressWarnings("unchecked")
		default void onModifierStarted(IModifier pModifier, Object pItem) {
			onModifierStarted((IModifier<IEntity>) pModifier, (IEntity) pItem);
		}
	}

	IEntityModifier deepCopy() throws IModifier.DeepCopyNotSupportedException;
}
