package io.triangle.emv.tlv;

/**
 * Data owner.
 */
public enum DataOwner {
	// Data that is managed by the payment terminal.
	Terminal,
	// Data that is managed by the card.
	Card,
	// Data that is territory specific and may be managed by either
	// the payment terminal or the card as defined. The payment
	// system may also define specific cases where this data is managed
	// by the payment server.
	Issuer
}
