	<FIELD sourceid="<?SID?>" destid="<?DID?>" showlens="<?SL?>"/>
