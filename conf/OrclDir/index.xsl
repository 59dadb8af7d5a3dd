<?xml version="1.0"?>
<xsl>

<rule>
<root/>
<scroll background-color="white">
<paragraph font-weight="bold" font-size="14pt">Stock quote</paragraph>
<children/>
<paragraph><link destination="close">Close</link></paragraph>
</scroll>
</rule>

<rule mode="shorttext">
<root/>
<children/>
</rule>

<rule mode="shorttext">
<target-element type="quote"/>
<children/>
</rule>

<rule mode="shorttext">
<target-element type="details"/>
</rule>

<rule>
<target-element type="quote"/>
<paragraph><children/></paragraph>
</rule>

<rule>
<target-element type="ticker"/>
<sequence font-weight="bold"><children/></sequence>
</rule>

<rule>
<target-element type="history"/>
<table table-border="yes"><children/></table>
</rule>

<rule mode="text">
<target-element type="day"/>
<paragraph-break/>
<children/>
</rule>

<rule>
<target-element type="day"/>
<table-row><children/></table-row>
</rule>

<rule>
<target-element type="date"/>
<table-cell><children/>: </table-cell>
</rule>

<rule>
<target-element type="price"/>
<table-cell><children/></table-cell>
</rule>

<rule>
<target-element type="note"/>
<paragraph font-posture="italic"><children/></paragraph>
</rule>

<rule>
<target-element type="more"/>
<paragraph><link destination="more.xml"><children/></link></paragraph>
</rule>

</xsl>
