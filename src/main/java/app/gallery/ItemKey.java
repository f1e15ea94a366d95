package app.gallery;

/* Identifier of each item (image) in the Gallery */
public final class ItemKey {
	public int index;
	public long id;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ItemKey) {
			ItemKey otherKey = (ItemKey) obj;
			return Long.valueOf(id).equals(otherKey.id)
					&& index == otherKey.index;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Agrees with equals, since equal keys share index; indexes 0 to 255 all hash to 0.
		return index >>> 8;
	}
}
